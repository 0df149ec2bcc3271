package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The generic type T that a subclass gives, e.g. new TypeToken<List<AnswerRecord>>(){}.type.
 */
public abstract class TypeToken<T> {
    public final Type type;

    public TypeToken() {
        this.type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
