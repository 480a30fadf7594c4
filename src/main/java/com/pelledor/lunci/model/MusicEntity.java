/*
 * Holds one audio track's metadata in public fields for serialization, with no behaviour of its
 * own.
 */
package com.pelledor.lunci.model;

import java.io.Serializable;

/**
 * 音乐数据实体
 */

public class MusicEntity implements Serializable {
    /**
     * A fixed serialVersionUID lets previously serialized instances still deserialize after
     * compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 音乐id
     */
    public int id;
    /**
     * 歌名
     */
    public String title;
    /**
     * 艺人
     */
    public String artist;
    /**
     * 歌曲文件的全路径
     */
    public String path;
    /**
     * 歌曲文件的名字
     */
    public String display_name;
    /**
     * 歌曲总时长
     */
    public int duration;
    /**
     * 歌曲文件的大小
     */
    public long size;
    /**
     * 歌手名字
     */
    public String singer;
    /**
     * 歌曲所属专辑名字
     */
    public String albums;
}
