/*
 * Holds the growth record menu as a list of entries. Each entry has display fields (name, icon,
 * colour) and launch fields (event, url, package and its parameter).
 */
package com.elretra.manager.parentmodule.response;

import java.io.Serializable;
import java.util.List;

/**
 * The growth record menu: one entry per function, opened by its event code.
 */
public class RecordModel implements Serializable {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * The class is not final because the study menu's entries extend it, adding an unread count
     * and a group-start flag.
     */
    public static class ListBean implements Serializable {
        private int function_id;
        private String function_name;
        private String icon;
        /**
         * colour is text as received, so it must be parsed before it can be used as a color.
         */
        private String colour;
        private String event;
        private String url;
        private String android_package;
        private String package_parameter;

        public int getFunction_id() {
            return function_id;
        }

        public String getFunction_name() {
            return function_name;
        }

        public String getIcon() {
            return icon;
        }

        public String getColour() {
            return colour;
        }

        public String getEvent() {
            return event;
        }

        public String getUrl() {
            return url;
        }

        public String getAndroid_package() {
            return android_package;
        }

        public String getPackage_parameter() {
            return package_parameter;
        }
    }
}
