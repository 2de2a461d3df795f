/*
 * Bundles one MProduct with one PageHelper. The constructor takes both and the setters can replace
 * either later. Unlike most beans here, it is not Serializable.
 */
package com.zalratix.jmg.merchant.bean;

public class MProductPage {
    private MProduct mProduct;
    private PageHelper pageHelper;

    public MProductPage(MProduct mProduct, PageHelper pageHelper) {
        this.mProduct = mProduct;
        this.pageHelper = pageHelper;
    }

    public MProduct getmProduct() {
        return mProduct;
    }

    public void setmProduct(MProduct mProduct) {
        this.mProduct = mProduct;
    }

    public PageHelper getPageHelper() {
        return pageHelper;
    }

    public void setPageHelper(PageHelper pageHelper) {
        this.pageHelper = pageHelper;
    }
}
