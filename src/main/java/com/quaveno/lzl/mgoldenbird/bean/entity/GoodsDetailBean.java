/*
 * Holds the full description of one goods item in a single DataBean. It keeps identity, link,
 * prices and stock as strings, alongside five lists and a unit block. images and detail_images use
 * separate types with the same single image_url field, so a list of one cannot be assigned to the
 * other. spec lists each named spec with its selectable values. spec_price lists entries carrying
 * a key, a price and an item_id. unit holds a title with name and value pairs. No code here links
 * spec entries to spec_price or unit entries; any relation between them is built by callers.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

import java.util.List;

/**
 * Description:商品详情
 */
public class GoodsDetailBean extends BaseBean {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        String goods_id;
        String goods_name;
        String link;
        String original_img;
        String proxy_price;
        /**
         * proxy_price and shop_price are separate unparsed strings. Nothing here checks that they
         * hold numbers or keeps them in any order relative to each other.
         */
        String shop_price;
        /**
         * Also a string, so comparing stock with a quantity needs parsing first. An empty or null
         * value reaches callers unchanged.
         */
        String store_count;
        /**
         * Each list below is null until its setter runs and is returned as the same reference.
         * Edits made through a getter therefore change this object's content.
         */
        List<ImagesBean> images;
        List<DetailImagesBean> detail_images;
        List<AttributeBean> attribute;
        List<SpecBean> spec;
        List<SpecPriceBean> spec_price;
        /**
         * A single object rather than a list, and null when never set, so code reading its title
         * or entries must check it first.
         */
        UnitBean unit;

        public String getGoods_id() {
            return goods_id;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public void setGoods_name(String goods_name) {
            this.goods_name = goods_name;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getOriginal_img() {
            return original_img;
        }

        public void setOriginal_img(String original_img) {
            this.original_img = original_img;
        }

        public String getProxy_price() {
            return proxy_price;
        }

        public void setProxy_price(String proxy_price) {
            this.proxy_price = proxy_price;
        }

        public String getShop_price() {
            return shop_price;
        }

        public void setShop_price(String shop_price) {
            this.shop_price = shop_price;
        }

        public String getStore_count() {
            return store_count;
        }

        public void setStore_count(String store_count) {
            this.store_count = store_count;
        }

        public List<ImagesBean> getImages() {
            return images;
        }

        public void setImages(List<ImagesBean> images) {
            this.images = images;
        }

        public List<DetailImagesBean> getDetail_images() {
            return detail_images;
        }

        public void setDetail_images(List<DetailImagesBean> detail_images) {
            this.detail_images = detail_images;
        }

        public List<AttributeBean> getAttribute() {
            return attribute;
        }

        public void setAttribute(List<AttributeBean> attribute) {
            this.attribute = attribute;
        }

        public List<SpecBean> getSpec() {
            return spec;
        }

        public void setSpec(List<SpecBean> spec) {
            this.spec = spec;
        }

        public List<SpecPriceBean> getSpec_price() {
            return spec_price;
        }

        public void setSpec_price(List<SpecPriceBean> spec_price) {
            this.spec_price = spec_price;
        }

        public UnitBean getUnit() {
            return unit;
        }

        public void setUnit(UnitBean unit) {
            this.unit = unit;
        }

        /**
         * Holds one image_url per entry. A list of these and a list of DetailImagesBean are not
         * interchangeable even though their fields match.
         */
        public static class ImagesBean {
            String image_url;

            public String getImage_url() {
                return image_url;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }
        }

        public static class DetailImagesBean {
            String image_url;

            public String getImage_url() {
                return image_url;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }
        }

        /**
         * A free-form name and value pair. Both are strings and neither is checked or looked up
         * against anything else here.
         */
        public static class AttributeBean {
            String attr_name;
            String attr_value;

            public String getAttr_name() {
                return attr_name;
            }

            public void setAttr_name(String attr_name) {
                this.attr_name = attr_name;
            }

            public String getAttr_value() {
                return attr_value;
            }

            public void setAttr_value(String attr_value) {
                this.attr_value = attr_value;
            }
        }

        /**
         * Groups one spec_name with its values, where each SpecValBean pairs a spec_item_id with
         * the text shown for it. Duplicate values in spec_val are not detected.
         */
        public static class SpecBean {
            String spec_name;
            List<SpecValBean> spec_val;

            public String getSpec_name() {
                return spec_name;
            }

            public void setSpec_name(String spec_name) {
                this.spec_name = spec_name;
            }

            public List<SpecValBean> getSpec_val() {
                return spec_val;
            }

            public void setSpec_val(List<SpecValBean> spec_val) {
                this.spec_val = spec_val;
            }

            public static class SpecValBean {
                String spec_item_id;
                String spec_item_value;

                public String getSpec_item_id() {
                    return spec_item_id;
                }

                public void setSpec_item_id(String spec_item_id) {
                    this.spec_item_id = spec_item_id;
                }

                public String getSpec_item_value() {
                    return spec_item_value;
                }

                public void setSpec_item_value(String spec_item_value) {
                    this.spec_item_value = spec_item_value;
                }
            }
        }

        /**
         * A price entry whose key, proxy_price and item_id are all kept as strings. Nothing here
         * ties key or item_id to the ids in SpecValBean, so any such lookup lives in calling code.
         */
        public static class SpecPriceBean {
            String key;
            String proxy_price;
            String item_id;

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getProxy_price() {
                return proxy_price;
            }

            public void setProxy_price(String proxy_price) {
                this.proxy_price = proxy_price;
            }

            public String getItem_id() {
                return item_id;
            }

            public void setItem_id(String item_id) {
                this.item_id = item_id;
            }
        }

        /**
         * Pairs a unit_title with a list of unit_name and unit_value entries. This ListBean is
         * nested inside UnitBean and is a different type from the other ListBean classes in the
         * package that share the simple name.
         */
        public static class UnitBean {
            String unit_title;
            List<ListBean> list;

            public String getUnit_title() {
                return unit_title;
            }

            public void setUnit_title(String unit_title) {
                this.unit_title = unit_title;
            }

            public List<ListBean> getList() {
                return list;
            }

            public void setList(List<ListBean> list) {
                this.list = list;
            }

            public static class ListBean {
                String unit_name;
                String unit_value;

                public String getUnit_name() {
                    return unit_name;
                }

                public void setUnit_name(String unit_name) {
                    this.unit_name = unit_name;
                }

                public String getUnit_value() {
                    return unit_value;
                }

                public void setUnit_value(String unit_value) {
                    this.unit_value = unit_value;
                }
            }
        }
    }
}
