/*
 * Groups a named module with its list of set items. The outer getters never return null: a missing
 * list yields a new empty list and a missing string yields "". The nested item class carries a
 * completion count and a total set count as plain ints.
 */
package com.zaltator.secondary.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeSetBean implements Serializable {

    private List<HomeSetItem> list;
    private String module_id;
    private String name;

    public List<HomeSetItem> getList() {
        // The empty list returned here is not stored, so anything added to it is lost. Call
        // setList to keep items.
        return list == null? new ArrayList<>():list;
    }

    public String getModule_id() {
        return module_id == null?"":module_id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setList(List<HomeSetItem> list) {
        this.list = list;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * One set within the module. Unlike the outer class, its getters return null for a missing id
     * or name. Nothing checks that complete stays at or below total_set_count.
     */
    public static class HomeSetItem implements Serializable{
        private int complete;
        private String id;
        private String name;
        private int total_set_count;

        public int getComplete() {
            return complete;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getTotal_set_count() {
            return total_set_count;
        }

        public void setComplete(int complete) {
            this.complete = complete;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTotal_set_count(int total_set_count) {
            this.total_set_count = total_set_count;
        }
    }

}
