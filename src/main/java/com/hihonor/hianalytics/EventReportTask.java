/*
 * Runs one upload pass for analytics events, either for every tag or for a single tag-and-type
 * service name. run reads events from two stores through WhenAllTask and OvmodeStateReader and
 * merges them with EventMerger. In report-all mode it hands the cached events to
 * UpgradeDataManager for each tag from SettingsAccessor; otherwise it sends each event list of the
 * single service through ReportSender. Afterwards it marks the service as reported and saves the
 * report state for the current report type.
 */
package com.hihonor.hianalytics;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.hianalytics.util.SdkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 处理上报
 */
public final class EventReportTask implements ReadTask {

    /**
     * Stays -1 unless run takes the report-all path, which sets it to 1 before it is saved.
     */
    private int reportState = -1;

    private Context context;

    private String tag;

    private String type;

    private String appId;

    public EventReportTask(Context context, String tag, String type, String appId) {
        this.context = context;
        this.tag = tag;
        this.type = type;
        this.appId = appId;
    }

    @Override
    public void run() {
        HaLog.debug("HianalyticsSDK", "run report."
                + "TAG : %s,TYPE: %s", this.tag, this.type);
        // The service name starts as the tag and becomes tag-type for a specific type, e.g. tag
        // "abc" with type "oper" gives "abc-oper"; the default tag or type allType keeps the plain
        // tag.
        String service = this.tag;
        // 为true时上报所有标签的数据，否则只上报当前标签的数据
        boolean isSingle = SdkUtil.isReportAll();
        if (isSingle) {
            // 设置上报状态
            this.reportState = 1;
        } else {
            if (!TextUtils.isEmpty(this.type) || !TextUtils.isEmpty(tag)) {
                // A non-default tag paired with allType stops the task before anything is read,
                // sent or marked.
                if (!"_default_config_tag".equals(tag) && "allType"
                        .equals(this.type)) {
                    HaLog.warn("EventReportTask", "eventType UnKnown,Stop Report!");
                    return;
                }
                if (!"_default_config_tag".equals(tag) && !"allType".equals(type)) {
                    service = service + "-" + this.type;
                }
            } else {
                // 未指定标签和类型时上报所有数据
                isSingle = true;
            }
        }

        Map<String, Map<String, List<AnalyticsEvent>>> normalEvents = WhenAllTask.readEvents(this.context, service, isSingle);
        Map<String, Map<String, List<AnalyticsEvent>>> cacheEvents = OvmodeStateReader.readEvents(
                this.context, service, isSingle);

        // If either reader returns null, the task stops before any merge, send or state save.
        if (normalEvents == null || cacheEvents == null) {
            HaLog.error("HianalyticsSDK", "Unknown anomaly,data error!");
            return;
        }

        if (normalEvents.size() == 0 && cacheEvents.size() == 0) {
            HaLog.error("HianalyticsSDK", "Unknown anomaly,No data send!");
            return;
        }

        // 合并两份事件数据后一起上报
        EventMerger.merge(normalEvents, cacheEvents);

        // In report-all mode, the cached events are handed to UpgradeDataManager once, then each
        // tag is upgraded with the region map parsed from the common_nc setting.
        if (isSingle) {
            Map<String, String> dataRegion = SdkUtil.parseMap(SdkUtil.getString("common_nc"));
            UpgradeDataManager.getInstance().setUpgradeData(cacheEvents, this.appId);
            for (String singleService : SettingsAccessor.getTags()) {
                UpgradeDataManager.getInstance().upgrade(singleService, dataRegion);
            }
        } else {
            // For a single service, only the entries of cacheEvents under this service name are
            // sent; each sub-type list gets its own ReportSender.
            Map<String, List<AnalyticsEvent>> cacheSubTypeMaps = cacheEvents.get(service);
            if (cacheSubTypeMaps != null) {
                Set<Map.Entry<String, List<AnalyticsEvent>>> cacheSubTypeMapsSet = cacheSubTypeMaps.entrySet();
                for (Map.Entry<String, List<AnalyticsEvent>> entry : cacheSubTypeMapsSet) {
                    List<AnalyticsEvent> cacheEvent = entry.getValue();
                    sendBatch(service, cacheEvent);
                }
            }
        }
        // Marking and state saving follow the sends in both modes, and use the same service name
        // and mode flag the readers got.
        SdkUtil.markReported(service, isSingle);
        // 记录上报状态
        ReportStateStore.getInstance(this.context).saveState(ReportTypeProvider.getType(), this.reportState);
    }

    /**
     * Null or empty lists are skipped so no empty request is built; a non-empty list is copied
     * into an array of exactly its size.
     */
    private void sendBatch(String service, List<AnalyticsEvent> cacheEvent) {
        if (cacheEvent != null && cacheEvent.size() > 0) {
            AnalyticsEvent[] eventRecords = new AnalyticsEvent[cacheEvent.size()];
            eventRecords = cacheEvent.toArray(eventRecords);
            ReportSender reportSender = new ReportSender(this.context, service, eventRecords, this.appId, "",
                    new HashMap<>());
            reportSender.send();
        }
    }
}
