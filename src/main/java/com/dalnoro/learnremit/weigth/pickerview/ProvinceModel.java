package com.dalnoro.learnremit.weigth.pickerview;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * One province of the region tree (assets city.json and the server's region list), read with Gson:
 * {"id", "name", "cityList": [{"id", "cityname", "area": [{"id", "cityname"}]}]}. Each level names
 * itself on a picker wheel.
 */
public class ProvinceModel implements IPickerViewData {

    private String id;
    private String name;
    private List<Children> cityList;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Children> getCityList() {
        return cityList;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    /** A city and its areas. */
    public static class Children implements IPickerViewData {

        private String id;
        private String cityname;
        private List<AreaBean> area;

        public Children(String id, String cityname) {
            this.id = id;
            this.cityname = cityname;
        }

        public String getId() {
            return id;
        }

        public String getCityname() {
            return cityname;
        }

        public List<AreaBean> getArea() {
            return area;
        }

        @Override
        public String getPickerViewText() {
            return cityname;
        }

        /** An area (district) of a city; its one name is read as cityname or name. */
        public static class AreaBean implements IPickerViewData {

            private String id;
            private String cityname;

            public AreaBean(String id, String name) {
                this.id = id;
                this.cityname = name;
            }

            public String getId() {
                return id;
            }

            public String getCityname() {
                return cityname;
            }

            public String getName() {
                return cityname;
            }

            @Override
            public String getPickerViewText() {
                return cityname;
            }
        }
    }
}
