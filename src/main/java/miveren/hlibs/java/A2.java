package miveren.hlibs.java;

/**
 * A callback with three arguments.
 */
public interface A2<T, U, V> {
  void a(T t, U u, V v);
}
