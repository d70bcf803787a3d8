/*
 * Response listing entries with id, name, car_type, plate_no, price, a single img string and a
 * status of their own.
 */
package com.braronor.app.model;

import java.util.List;

public class ChuZuLieBiao {

    public String msg;
    public String status;
    public List<DataItem> data;

    public class DataItem {
        public String id;
        public String name;
        public String car_type;
        public String plate_no;
        public String price;
        public String img;
        public String status;

    }
}
