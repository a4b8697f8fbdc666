/*
 * Turns a callback interface into a lifecycle-aware proxy. createProxy builds a dynamic proxy
 * whose ProxyHandler packs each call into an InvokeCall and sets it on a fresh MutableLiveData, on
 * the main thread directly or through ThreadPoolUtil.postMain. A ProxyObserver registered for the
 * owner receives the value and replays the method on the real target by reflection. Calls
 * therefore reach the target on the main thread and only while LiveData considers the owner
 * active. While the owner is inactive, only the latest call is kept and delivered on resume.
 */
package net.melvovel.proxy;

import android.os.Looper;

import app.task.ThreadPoolUtil;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.alipay.sdk.app.PayResultActivity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class BaseViewModel extends ViewModel {

    /**
     * 代理句柄，把接口调用投递到LIVE DATA
     */
    public static class ProxyHandler implements InvocationHandler {
        /**
         * This field is shared with MainThreadDispatch, which reads it through the outer instance.
         */
        public MutableLiveData<InvokeCall> liveData;

        public ProxyHandler(MutableLiveData<InvokeCall> liveData) {
            this.liveData = liveData;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // With no LiveData, every call, including hashCode, equals and toString, returns null.
            if (liveData == null) {
                return null;
            }
            // 这里做了一个特殊要求，避免与接口函数的名字重复
            boolean result = method == null ? false : "getLiveDataAvoidTheSame".equals(method.getName());
            if (result) {
                return liveData;
            }
            // Of Object's methods, Proxy routes only hashCode, equals and toString here, so the
            // final return serves toString.
            if (method != null && method.getDeclaringClass() == Object.class) {
                String name = method.getName();
                if ("hashCode".equals(name)) {
                    return System.identityHashCode(proxy);
                }
                if ("equals".equals(name)) {
                    // Equality is by identity; an equals call with no args array counts as false.
                    return args != null && proxy == args[0];
                }
                return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
            }
            InvokeCall data = new InvokeCall();
            data.method = method;
            data.args = args;
            // A call already on the main thread is delivered to active observers synchronously
            // inside setValue.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                liveData.setValue(data);
            } else {
                // 切换到主线程分发，下游就不需要再去post了
                ThreadPoolUtil.postMain(new MainThreadDispatch(data));
            }
            // The caller always gets null, so anything the target would return never reaches the
            // caller.
            return null;
        }

        /**
         * 跳到主线程进行分发
         */
        public class MainThreadDispatch implements Runnable {
            public InvokeCall call;

            public MainThreadDispatch(InvokeCall call) {
                this.call = call;
            }

            @Override
            public void run() {
                // This runs on the main thread, where setValue is allowed.
                liveData.setValue(call);
            }
        }
    }

    /**
     * 代理对象额外实现的接口
     */
    public interface ProxyProvider {
        /**
         * 取代理使用的LIVE DATA
         * @return 代理使用的LIVE DATA
         */
        MutableLiveData<InvokeCall> getLiveDataAvoidTheSame();
    }

    /**
     * LIVE DATA的观察者，持有真正的回调对象
     * @param <T> 回调对象类型
     */
    public static class ProxyObserver<T> implements Observer<InvokeCall> {
        /** 这就是真正的对象 */
        public T target;

        /**
         * The target is held strongly for as long as the observer stays registered.
         */
        public ProxyObserver(T target) {
            this.target = target;
        }

        /**
         * 把投递来的调用交给真正的对象; an exception thrown by the target is rethrown as it would
         * be from a direct call.
         */
        @Override
        public void onChanged(InvokeCall call) {
            try {
                // This replays the same Method object on the target, which must implement the
                // interface that declares it.
                call.method.invoke(target, call.args);
            } catch (InvocationTargetException e) {
                // The cause is unwrapped so the caller sees the target's own exception instead of
                // the reflective wrapper.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                // A checked exception cannot be thrown from onChanged, so it is wrapped.
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * 为回调接口创建代理，代理上的调用经LIVE DATA按生命周期分发
     * @param owner LIVE DATA对应的生命周期
     * @param target 真正的回调对象
     * @param clazz 要代理的接口
     * @param <T> 泛型
     * @return 代理对象
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseCallback> T createProxy(LifecycleOwner owner, final T target, final Class<T> clazz) {
        // Each proxy gets its own LiveData, so calls on separate proxies never mix.
        final MutableLiveData<InvokeCall> liveData = new MutableLiveData<>();
        // Listing ProxyProvider as well lets callers cast the proxy to reach
        // getLiveDataAvoidTheSame.
        Object proxy = Proxy.newProxyInstance(target.getClass().getClassLoader(),
                new Class[]{ clazz, ProxyProvider.class }, new ProxyHandler(liveData));
        // LiveData.observe must run on the main thread, so createProxy must be called there; the
        // observer is removed when the owner is destroyed.
        liveData.observe(owner, new ProxyObserver<>(target));
        if (target instanceof ProxyMarker) {
            ProxyMarker marker = (ProxyMarker) target;
        }
        return (T) PayResultActivity.Utils.castOrNull(proxy, clazz);
    }

    /** 一次接口调用的方法和参数 */
    public static class InvokeCall {
        /** 方法 */
        public Method method;
        /** 参数 */
        public Object[] args;
    }
}
