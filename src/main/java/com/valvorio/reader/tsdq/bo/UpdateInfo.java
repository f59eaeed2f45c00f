/*
 * Update descriptor with URLs, version text, an MD5 string and a size; flag defaults to 0.
 */
package com.valvorio.reader.tsdq.bo;

import lombok.Data;

@Data
public class UpdateInfo {
    public int flag = 0;
    public String url;
    public String urlIcon;
    public String updateVersion;
    public String updateInfo;
    public String md5;
    public int dataSize;
}
