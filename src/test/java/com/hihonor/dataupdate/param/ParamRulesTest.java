/*
 * Covers four things: the parcel round trip of DataUpdateSearchParam and lookup of SearchCategory
 * by its int value. It also checks the fixed positions of the ParamUtils parameter names and
 * optional keys for DownloadItemState. Last, it checks how ResRegister builds its name, path and
 * version from type, branch and APK version name.
 */
package com.hihonor.dataupdate.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resource.register.ResRegister;

import java.util.Collections;

/**
 * The parameters clients send over binder and the registration keys they register resources with.
 */
@RunWith(RobolectricTestRunner.class)
public class ParamRulesTest {
    @Test
    public void searchParamCrossesBinderUnchanged() {
        DataUpdateSearchParam param = new DataUpdateSearchParam();
        param.searchCategory = SearchCategory.RES_CATEGORY.value;
        param.type = "font";
        param.branch = "7";
        param.apkVersionCode = 12;
        param.isVendor = true;
        Parcel parcel = Parcel.obtain();
        // Written as a typed list and read back with createTypedArrayList, the form a list of
        // params takes across a binder call.
        parcel.writeTypedList(Collections.singletonList(param));
        // Rewinds to the start before reading; without it, reading would begin after the written
        // data.
        parcel.setDataPosition(0);

        DataUpdateSearchParam read = parcel.createTypedArrayList(DataUpdateSearchParam.CREATOR).get(0);
        parcel.recycle();

        assertEquals(SearchCategory.RES_CATEGORY, SearchCategory.getByValue(read.searchCategory).get());
        assertEquals("font", read.type);
        assertEquals("7", read.branch);
        assertEquals(12, read.apkVersionCode);
        assertTrue(read.isVendor);
        // isDelete was never set, so it must read back as its default false.
        assertFalse(read.isDelete);
    }

    @Test
    public void unknownCategoryIsEmpty() {
        // 99 matches no category, so getByValue returns an empty Optional rather than throwing.
        assertFalse(SearchCategory.getByValue(99).isPresent());
    }

    @Test
    public void registrationKeysKeepTheOrderTheRegistryReadsByIndex() {
        // The registry reads these arrays by position, so reordering the fields of
        // DownloadItemState would shift the asserted indexes without any compile error.
        String[] names = ParamUtils.getParamNames(ParamUtils.DownloadItemState.class);
        assertEquals("basePackage", names[0]);
        assertEquals("type", names[4]);
        assertEquals("branch", names[5]);
        assertEquals("period", names[12]);
        String[] keys = ParamUtils.optKeys(ParamUtils.DownloadItemState.class);
        assertEquals("type", keys[0]);
        assertEquals("currentVersion", keys[3]);
    }

    @Test
    public void registeredResourceIsNamedByTypeAndBranchAndVersionedByItsNewestName() {
        // The constructor gets null; name and version come only from the with-calls.
        ResRegister register = new ResRegister(null).withType("font").withBranch("7").withApkVersionName("3.1");

        // Type and branch are joined with underscores and "_RES" is appended: "font" and "7" give
        // "font_7_RES".
        assertEquals("font_7_RES", register.getName());
        assertEquals(register.getPath(), register.getName());
        assertEquals("3.1", register.getVersion());
        assertTrue(register.isValid());
    }
}
