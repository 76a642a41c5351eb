package miveren.hlibs.java;

/**
 * A callback with two arguments.
 */
public interface A1<T, U> {
  void a(T t, U u);
}
