/*
 * Sends every registration, post and sticky operation to a bus built from subscriber indexes, or
 * to the library's default EventBus while none has been built. Call addSubscriberIndexes before
 * register so that subscribers land on the custom bus. Once that bus exists, subscribers
 * registered earlier on the default bus no longer receive posts sent from here.
 */
package holder

import com.hihonor.basemodule.log.LogUtil
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.meta.SubscriberInfoIndex

/**
 * 事件通知工具类
 */
object EventBusHelper {
    /**
     * This is null until addSubscriberIndexes runs. Each call replaces it with a fresh bus, so the
     * subscribers and sticky events held by the previous bus are no longer reached.
     */
    private var bus: EventBus? = null

    /**
     * 添加订阅者索引
     *
     * @param subscriberInfoIndices [SubscriberInfoIndex]
     */
    @JvmStatic
    fun addSubscriberIndexes(subscriberInfoIndices: List<SubscriberInfoIndex>) {
        // An empty list still builds a non-null bus, which then replaces the default one.
        val builder = EventBus.builder()
        subscriberInfoIndices.forEach {
            builder.addIndex(it)
        }
        bus = builder.build()
    }

    /**
     * 注册订阅者
     *
     * @param subscriber [Any]
     */
    @JvmStatic
    fun register(subscriber: Any) {
        // The isRegistered check keeps a repeated register call from failing, because EventBus
        // rejects registering the same subscriber twice.
        bus?.run {
            if (!isRegistered(subscriber)) {
                register(subscriber)
            }
        } ?: run {
            if (!EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().register(subscriber)
            } else {
                LogUtil.logDebug("NPS_OUC", "register else")
            }
        }
    }

    /**
     * 事件通知
     *
     * @param msg [Any]
     */
    @JvmStatic
    fun post(msg: Any) {
        bus?.run {
            post(msg)
        } ?: run {
            EventBus.getDefault().post(msg)
        }
    }

    /**
     * 事件通知
     *
     * @param event [TaggedValue]
     */
    @JvmStatic
    fun postEvent(event: TaggedValue<Any>) {
        bus?.run {
            post(event)
        } ?: run {
            EventBus.getDefault().post(event)
        }
    }

    /**
     * 移除事件缓存
     *
     * @param event [TaggedValue]
     */
    @JvmStatic
    fun removeStickyEvent(event: TaggedValue<Any>) {
        // Removes the stored sticky event only if it equals the one held for its class on the
        // chosen bus.
        bus?.run {
            removeStickyEvent(event)
        } ?: run {
            EventBus.getDefault().removeStickyEvent(event)
        }
    }

    /**
     * 事件通知（缓存）
     *
     * @param msg [Any]
     */
    @JvmStatic
    fun postSticky(msg: Any) {
        bus?.run {
            postSticky(msg)
        } ?: run {
            EventBus.getDefault().postSticky(msg)
        }
    }

    /**
     * 事件通知（缓存）
     *
     * @param event [TaggedValue]
     */
    @JvmStatic
    fun postStickyEvent(event: TaggedValue<Any>) {
        // Sticky events are kept per event class, so posting another TaggedValue replaces the
        // earlier one whatever its contents.
        bus?.run {
            postSticky(event)
        } ?: run {
            EventBus.getDefault().postSticky(event)
        }
    }

    /**
     * 取消注册
     *
     * @param subscriber [Any]
     */
    @JvmStatic
    fun unregister(subscriber: Any) {
        bus?.run {
            if (isRegistered(subscriber)) {
                unregister(subscriber)
            }
        } ?: run {
            if (EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber)
            } else {
                LogUtil.logDebug("NPS_OUC", "unregister else")
            }
        }
    }
}
