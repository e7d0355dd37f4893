package com.zaltator.secondary.model.event;

/**
 * 被踢出课堂事件
 * */
public class KickOutOfClassEvent {
}
