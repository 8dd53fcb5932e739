/*
 * Screen that lists the resources from the registry's info map, sorted by name, in a vertical card
 * list. onCreate sets the theme flags before super.onCreate, applies the content view and window
 * adaptations, and then calls loadList. loadList reads the registry on the thread pool and passes
 * the result to showList. showList installs a LinearLayoutManager and a new adapter on the list
 * view.
 */
package com.hihonor.dataupdate.resupdate.engineercode;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.register.ResInfoRegistry;
import app.resource.register.ResRegister;

import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.dataupdate.ResUpdateResources;
import com.hihonor.uikit.tv.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uimodule.BaseThemeActivity;
import com.hihonor.uimodule.utils.UiAdaptUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 资源工程码查看界面
 *
 */
public class ResourceEngineeringCodeActivity extends BaseThemeActivity {
    private void loadList() {
        HwRecyclerView rv = findViewById(ResUpdateResources.IdRes.engineer_code_list);
        // The registry read and sort run through submitWithCallback, and the callback receives the
        // finished list to build the adapter.
        ThreadPoolManager.getInstance().submitWithCallback(() -> queryEngineerCodes(),
            list -> showList(rv, list));
    }

    /**
     * Collects the map's values, not its keys, so the result holds one entry per map key.
     */
    private static List queryEngineerCodes() throws Exception {
        List list = new ArrayList<>();
        Map<String, ResRegister> registeredInfos = ResInfoRegistry.getInstance().getInfoMap(true);
        for (Map.Entry<String, ResRegister> entry : registeredInfos.entrySet()) {
            list.add(entry.getValue());
        }
        // An empty result returns early and skips the sort.
        if (list.isEmpty()) {
            return list;
        }
        // Elements are compared through BaseInfo's name getter in natural String order, so "a"
        // comes before "b".
        list.sort(Comparator.comparing(com.hihonor.dataupdate.param.ResourceParams.BaseInfo::getName));
        return list;
    }

    private void showList(HwRecyclerView rv, List list) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        ResourceEngineerCodeAdapter adapter = new ResourceEngineerCodeAdapter(this, list);
        rv.setAdapter(adapter);
    }

    @Override
    protected void onHomeSelected() {
        // Choosing home simply closes the screen.
        super.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Both theme flags are set before super.onCreate, so they are in place when the base
        // activity is created.
        setApplyTheme(true);
        setUseDefaultTheme(false);
        super.onCreate(savedInstanceState);
        UiAdaptUtils.setBlurContentView(this, ResUpdateResources.LayoutRes.activity_engineer_code,
            ResUpdateResources.IdRes.engineer_code_list, true, 0);
        setupActionBar();
        UiAdaptUtils.applySideModePadding(this, getWindow().getDecorView());
        UiAdaptUtils.hideOverlayWindows(this);
        UiAdaptUtils.setAdaptiveOrientation(this);
        loadList();
    }
}
