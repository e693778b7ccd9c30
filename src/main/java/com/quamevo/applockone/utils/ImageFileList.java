/*
 * Holds one folder's images for a picker as two parallel lists, the models and their pick flags.
 * Both grow together in addVaultImage, so index i means the same image in each.
 */
package com.quamevo.applockone.utils;

import com.quamevo.applockone.bean.SingleImageModel;

import java.util.ArrayList;

/**
 * The images of one folder, in the order added, each with its pick flag.
 */
public class ImageFileList {
    private ArrayList<SingleImageModel> images = new ArrayList<>();
    private ArrayList<Boolean> picked = new ArrayList<>();

    /** Adds an image of a device album. */
    public void addImage(String path, long date, long imageId) {
        // Album images have no vault copy, so uriThumb stays null.
        addVaultImage(path, date, imageId, null);
    }

    /** Adds a hidden image: path is its original location, uriThumb its vault copy. */
    public void addVaultImage(String path, long date, long imageId, String uriThumb) {
        SingleImageModel image = new SingleImageModel();
        image.path = path;
        image.date = date;
        image.imageId = imageId;
        image.uriThumb = uriThumb;
        images.add(image);
        picked.add(false);
    }

    public ArrayList<SingleImageModel> getImages() {
        // The live list, not a copy; adding to it directly would leave the pick flags out of step.
        return images;
    }

    public int getImageCounts() {
        return images.size();
    }

    public String getImagePath(int index) {
        return images.get(index).path;
    }

    public String getVaultImagePath(int index) {
        return images.get(index).uriThumb;
    }

    public boolean getImagePickOrNot(int index) {
        // Every index accessor throws IndexOutOfBoundsException outside 0 to getImageCounts() - 1.
        return picked.get(index);
    }

    public void toggleSetImage(int index) {
        picked.set(index, !picked.get(index));
    }

    public void setImagePick(int index, boolean pick) {
        picked.set(index, pick);
    }
}
