package com.belribex.lolicam;

import java.util.List;

/**
 * Reply of getLocalStickerList.php and sphoto/getLocalSticker.php: data is the list of server
 * stickers for the strip, each {id, thumb, image, fileType}.
 */
public class LocalStickerResponse {
    public String code;
    public List<AdListResponse.AdListItem> data;

    public List<AdListResponse.AdListItem> getData() {
        return data;
    }
}
