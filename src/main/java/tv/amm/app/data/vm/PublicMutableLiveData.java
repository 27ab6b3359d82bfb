/*
 * Mutable live data whose lifecycle-bound observers skip the value already held when they
 * register. After normal registration, reflection into LiveData internals copies the current
 * version into the observer's wrapper, so only later values are dispatched; observeForever is
 * inherited unchanged.
 */
package tv.amm.app.data.vm;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 新注册的观察者不会收到注册之前已发送的数据（非粘性）
 *
 * @param <T>
 */
public class PublicMutableLiveData<T> extends MutableLiveData<T> {
    /**
     * super.observe must run first, because it creates and stores the wrapper that hook edits.
     */
    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        super.observe(owner, observer);
        hook(observer);
    }
    
    private void hook(Observer<? super T> observer) {
        try {
            // find the wrapper registered for this observer
            Field mObserversField = LiveData.class.getDeclaredField("mObservers");
            mObserversField.setAccessible(true);
            Object mObservers = mObserversField.get(this);
            if (mObservers == null) {
                return;
            }
            Method get = mObservers.getClass().getDeclaredMethod("get", Object.class);
            get.setAccessible(true);
            Object wrapperEntry = get.invoke(mObservers, observer);
            // get returns null for an unknown observer, which fails this check and leaves delivery
            // unchanged.
            if (!(wrapperEntry instanceof Map.Entry)) {
                return;
            }
            Object wrapper = ((Map.Entry) wrapperEntry).getValue();
            Class superClazz = wrapper.getClass().getSuperclass();
            if (superClazz == null) {
                return;
            }
            // get wrapper's version field and livedata's version
            Field mLastVersionField = superClazz.getDeclaredField("mLastVersion");
            mLastVersionField.setAccessible(true);
            Method getVersion = LiveData.class.getDeclaredMethod("getVersion");
            getVersion.setAccessible(true);
            // set wrapper's version
            mLastVersionField.set(wrapper, getVersion.invoke(this));
            mObserversField.setAccessible(false);
            get.setAccessible(false);
            mLastVersionField.setAccessible(false);
            getVersion.setAccessible(false);
        } catch (Exception e) {
            // Failures are only printed; the observer stays registered with the default delivery
            // of the current value.
            e.printStackTrace();
        }
    }
    
}
