/*
 * Response whose data is a list of ZuCDataItem entries; each carries id, name, price, one img
 * string and attributes such as car_age, people_num, fuel_type and transmission.
 */
package com.braronor.app.model;

import java.util.List;

/**
 * 租车页面
 * 
 */
public class ZuCarData {

    // ZuCarData 1 租车页面车辆列表 数组及名称
    public String msg;
    public String status;
    public List<ZuCDataItem> data;

    /**
     * Non-static inner class, so each instance is tied to an enclosing ZuCarData instance.
     */
    public class ZuCDataItem {
        public String car_module;
        public String jsskt;
        public String car_age;
        public String name;
        public String people_num;
        public String fuel_type;
        public String transmission;
        public String id;
        public String price;
        public String img;
        public String tv;
    }
}
