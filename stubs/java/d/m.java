package d;

import b.ad;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.net.URL;

/**
 * Stand-in for the REST client: a(Class) makes the service from the interface's @d.b.f(a = path)
 * methods, each returning a b_2 call for baseUrl + path.
 */
public class m {
    private final String baseUrl;
    private final e.a_2 converterFactory;

    m(String baseUrl, e.a_2 converterFactory) {
        this.baseUrl = baseUrl;
        this.converterFactory = converterFactory;
    }

    @SuppressWarnings("unchecked")
    public <S> S a(Class<S> service) {
        return (S) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                d.b.f get = method.getAnnotation(d.b.f.class);
                if (get == null) {
                    throw new IllegalArgumentException("no @f path on " + method);
                }
                // The call's type argument is the body type: b_2<NewsInfo> reads a NewsInfo.
                ParameterizedType callType = (ParameterizedType) method.getGenericReturnType();
                e<ad, ?> converter = converterFactory.a(callType.getActualTypeArguments()[0]);
                return new b_2<>(new URL(baseUrl + get.a()), converter);
            }
        });
    }

    /** The builder. */
    public static class a_2 {
        private String baseUrl;
        private e.a_2 converterFactory;

        public a_2 a(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public a_2 a(e.a_2 factory) {
            converterFactory = factory;
            return this;
        }

        public m a() {
            return new m(baseUrl, converterFactory);
        }
    }
}
