/*
 * A plain event payload with getters and setters only. The setters store references as given, so
 * the receiver reads the sender's own lists and beans, with no copies or checks.
 */
package com.example.kingsunlibrary.eventbus;

import com.example.kingsunlibrary.dao.Catalogue.CatalogBean;
import com.example.kingsunlibrary.dao.Catalogue.CatalogBean.ConfiglistBean;

import java.util.List;

/**
 * 打开点读页时发送的目录位置：页码范围、全部单元、所选单元和所选课（可为空）
 */
public class FirstEventMsg {

    /**
     * sPage and ePage are set separately from Stair and Secondary, and nothing here keeps them in
     * step with those beans' page fields.
     */
    private int sPage;
    private int ePage;
    private List<CatalogBean> Stairs;
    private CatalogBean Stair;
    private ConfiglistBean Secondary;

    public int getsPage() {
        return sPage;
    }

    public void setsPage(int sPage) {
        this.sPage = sPage;
    }

    public int getePage() {
        return ePage;
    }

    public void setePage(int ePage) {
        this.ePage = ePage;
    }

    public List<CatalogBean> getStairs() {
        return Stairs;
    }

    public void setStairs(List<CatalogBean> stairs) {
        Stairs = stairs;
    }

    public CatalogBean getStair() {
        return Stair;
    }

    public void setStair(CatalogBean stair) {
        Stair = stair;
    }

    public ConfiglistBean getSecondary() {
        return Secondary;
    }

    public void setSecondary(ConfiglistBean secondary) {
        Secondary = secondary;
    }
}
