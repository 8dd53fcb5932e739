package com.hihonor.basemodule.tips;

import androidx.annotation.Keep;

/**
 * Body of the tips card query. The query's parameters travel in its headers, so the body is an
 * empty JSON object.
 */
@Keep
public class CardsReqBean {
}
