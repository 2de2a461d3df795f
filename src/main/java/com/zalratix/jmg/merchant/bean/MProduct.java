package com.zalratix.jmg.merchant.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A product of one product type: a dish, a room or a ticket. Numbers are boxed, so unset values
 * stay null and Gson leaves them out of a request.
 * status: 1 on shelf, 2 off shelf, -1 deleted. retailPrice is the door price shown struck
 * through; roomArea and bedArea are only used by rooms. tagIdList carries the chosen tag ids on
 * a save, tagList the tags as the server returns them. imageUrl is the cover picture's id.
 */
public class MProduct implements Serializable {
    private Integer id;
    private Integer shopId;
    private Integer typeId;
    private String name;
    private String description;
    private Double price;
    private Double retailPrice;
    private String spec;
    private String roomArea;
    private String bedArea;
    private Integer monthSales;
    private Integer status;
    private String imageUrl;
    /**
     * Position of the chosen dish template in the editor's template list.
     */
    private int oProductId;
    /**
     * True once the pictures were changed in the editor.
     */
    private boolean imgUpdate;
    private List<MProductTag> tagList;
    private ArrayList<String> tagIdList;
    private ArrayList<MProductPicture> mProductPictures;

    public Integer getId() {
        return id;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(Double retailPrice) {
        this.retailPrice = retailPrice;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getRoomArea() {
        return roomArea;
    }

    public void setRoomArea(String roomArea) {
        this.roomArea = roomArea;
    }

    public String getBedArea() {
        return bedArea;
    }

    public void setBedArea(String bedArea) {
        this.bedArea = bedArea;
    }

    public Integer getMonthSales() {
        return monthSales;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getoProductId() {
        return oProductId;
    }

    public void setoProductId(int oProductId) {
        this.oProductId = oProductId;
    }

    public boolean isImgUpdate() {
        return imgUpdate;
    }

    public void setImgUpdate(boolean imgUpdate) {
        this.imgUpdate = imgUpdate;
    }

    public List<MProductTag> getTagList() {
        return tagList;
    }

    public void setTagList(List<MProductTag> tagList) {
        this.tagList = tagList;
    }

    public void setTagIdList(ArrayList<String> tagIdList) {
        this.tagIdList = tagIdList;
    }

    /**
     * Keep the lowercase letter after get/set: it matches the field name mProductPictures.
     */
    public ArrayList<MProductPicture> getmProductPictures() {
        return mProductPictures;
    }

    public void setmProductPictures(ArrayList<MProductPicture> mProductPictures) {
        this.mProductPictures = mProductPictures;
    }
}
