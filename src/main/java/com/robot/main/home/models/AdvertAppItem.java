package com.robot.main.home.models;

/**
 * The advert tile ("com.muilte.advert"): the same item as PlainAppItem, which the grid treats as
 * the advert.
 */
public class AdvertAppItem extends PlainAppItem {
}
