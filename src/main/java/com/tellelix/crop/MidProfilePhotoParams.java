package com.tellelix.crop;

/**
 * What the game asks of a profile photo (Unity JSON): where it comes from (1 album, 2 camera),
 * where it is saved, its shape and size, and where it is uploaded.
 */
public class MidProfilePhotoParams {
    public int source;
    public String imgPath;
    public boolean isCircle;
    public int w;
    public int h;
    public int quality = 100;
    public String playerId;
    public String bucket;
    public String region;
    public String exData = "";
}
