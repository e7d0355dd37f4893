/*
 * Singleton holding the active channel id and its client name and secret, which only setChannel
 * can assign.
 */
package com.zaltator.secondary.utils

/**
 * 渠道配置
 */
object ChannelConfig {

    /** 渠道标识 */
    var channelId: String = ""
        private set

    /** 客户端标识 */
    var clientName: String = ""
        private set

    /** 客户端密钥 */
    var clientSecret: String = ""
        private set

    /** 是否为 xdh 渠道 */
    val isXdh: Boolean get() = channelId == "xdh"

    /**
     * Unknown channel ids update only channelId; clientName and clientSecret keep their earlier
     * values.
     */
    fun setChannel(channelId: String, type: Int) {
        this.channelId = channelId

        // 根据渠道和类型设置客户端标识和密钥
        when (channelId) {
            "xdh" -> {
                this.clientName = "YOUR_XDH_CLIENT_ID"
                this.clientSecret = "YOUR_XDH_CLIENT_SECRET"
            }
            "jzt" -> {
                this.clientName = "YOUR_JZT_CLIENT_ID"
                // Type 0 picks the first secret; any other type, such as 1, picks the alternate.
                this.clientSecret = if (type == 0) {
                    "YOUR_JZT_CLIENT_SECRET"
                } else {
                    "YOUR_JZT_ALT_CLIENT_SECRET"
                }
            }
        }
    }
}
