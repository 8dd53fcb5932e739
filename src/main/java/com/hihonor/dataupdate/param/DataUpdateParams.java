package com.hihonor.dataupdate.param;

/** DataUpdateParams */
public class DataUpdateParams {
}
