/*
 * Keeps a track's id, name and two image ids in final fields. compareTo orders by id alone, so
 * sorting puts tracks 1 to 20 in id order, and two beans with the same id compare as equal.
 */
package com.vellenia.junmle.jiashiqi.bean;

import java.io.File;

/**
 * A white-noise track (id 1-20) with its icon and its selected icon; lists sort by id.
 */
public class WhiteNoiseBean implements Comparable<WhiteNoiseBean> {
    private final int id;
    private final String musicName;
    private final int unSelectImage;
    private final int selectImage;

    public WhiteNoiseBean(int id, File file, String musicName, String filePath, int unSelectImage, int selectImage) {
        this.id = id;
        this.musicName = musicName;
        this.unSelectImage = unSelectImage;
        this.selectImage = selectImage;
    }

    public String getMusicName() {
        return musicName;
    }

    public int getSelectImage() {
        return selectImage;
    }

    public int getUnSelectImage() {
        return unSelectImage;
    }

    @Override
    public int compareTo(WhiteNoiseBean other) {
        // Integer.compare gives the sign without subtracting the ids.
        return Integer.compare(id, other.id);
    }
}
