package com.hihonor.dataupdate.param;

/** ResourceParams */
public class ResourceParams {
}
