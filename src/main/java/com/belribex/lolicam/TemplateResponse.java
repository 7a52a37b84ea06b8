package com.belribex.lolicam;

import java.util.List;

/**
 * Reply of getLocalTemplateList.php and sphoto/getLocalTemplate.php: data is the list of server
 * templates for the strip.
 */
public class TemplateResponse {
    public String code;
    public List<TemplateInfo> data;

    public List<TemplateInfo> getData() {
        return data;
    }
}
