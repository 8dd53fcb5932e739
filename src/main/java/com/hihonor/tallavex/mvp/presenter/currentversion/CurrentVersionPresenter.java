/*
 * Pairs a ChangelogModel with a CurrentVersionView on top of the base presenter's lifecycle. The
 * constructor hands the presenter to the view through onResult. Each resume shows the header and
 * changelog items when the model has loaded, and the title and features when the model is empty.
 * destroy reports the page duration first, then shows the no-changes view.
 */
package com.hihonor.tallavex.mvp.presenter.currentversion;

import androidx.annotation.NonNull;

import app.lifecycle2.BasePresenter;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.tallavex.mvp.model.currentversion.ChangelogModel;
import com.hihonor.tallavex.mvp.view.currentversion.CurrentVersionView;
import firmware2.ChangelogContract.ChangelogBaseView;

public class CurrentVersionPresenter extends CurrentVersionBasePresenter implements BasePresenter {
    private CurrentVersionView view2;
    private ChangelogModel model2;

    public CurrentVersionPresenter(@NonNull ChangelogBaseView view) {
        super(view, new ChangelogModel());
        if (view instanceof CurrentVersionView) {
            this.view2 = (CurrentVersionView) view;
        }
        if (model instanceof ChangelogModel) {
            this.model2 = (ChangelogModel) model;
        }
        // view2 is dereferenced here, so the view passed in must be a CurrentVersionView.
        view2.onResult(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        view2.showNoChanges();
    }

    @Override
    public void resume() {
        super.resume();
        // The two checks are independent, so on one resume both blocks can run, or neither.
        if (model2.isLoaded()) {
            view2.showHeader(model2.getDate());
            ChangeLogDetail.Section changelog = model2.getChangelogInfo();
            // The links come from the section, and the header text is built from the same section
            // by CotaManager and wrapped in a StringBuffer for the view.
            view2.showChangelogItems(changelog.getLinks(),
                    new StringBuffer(CotaManager.getInstance().getCotaHeaderFromXml(changelog)));
        }
        if (model2.isEmpty()) {
            view2.showVersion(model2.getTitle());
            view2.showFeatures(model2.getFeatures());
        }
    }
}
