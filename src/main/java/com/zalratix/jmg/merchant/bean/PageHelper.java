package com.zalratix.jmg.merchant.bean;

/**
 * Paging state paired with a product in MProductPage. No caller reads or sets any of it yet.
 */
public class PageHelper {
}
