/*
 * Declares an empty final class holding no fields or methods.
 */
package com.hihonor.nps.business;

public final class NpsUtilsHolder {

}
