/*
 * Models one province of the province, city and district tree in assets/pcd.json: each PcdBean
 * lists its cities and each city lists its districts. Only the province level implements
 * IPickerViewData, so it is the only level that supplies its own picker text.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * Description:省市区(assets/pcd.json 中的一个省)
 */
public class PcdBean implements IPickerViewData {
    String name;
    List<CityBean> city;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityBean> getCity() {
        return city;
    }

    public void setCity(List<CityBean> city) {
        this.city = city;
    }

    /**
     * The picker shows the province name as is, so a null name gives null text.
     */
    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {
        String name;
        List<DistrictBean> district;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<DistrictBean> getDistrict() {
            return district;
        }

        public void setDistrict(List<DistrictBean> district) {
            this.district = district;
        }

        /**
         * Districts hold only a name, which makes them the leaf level of the tree.
         */
        public static class DistrictBean {
            String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
