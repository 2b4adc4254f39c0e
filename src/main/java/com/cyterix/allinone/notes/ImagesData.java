/*
 * Holds one note image: its display order, stored path and database id; after construction only
 * the id can change, through setID.
 */
package com.cyterix.allinone.notes;

public class ImagesData {
    private int order;
    private String imgPath;
    // Database id, "-1" when the image is not stored
    private String id;

    public ImagesData(int order, String imgPath, String id) {
        this.order = order;
        this.imgPath = imgPath;
        this.id = id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getId() {
        return id;
    }

}
