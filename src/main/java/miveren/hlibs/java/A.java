package miveren.hlibs.java;

/**
 * A callback with one argument.
 */
public interface A<T> {
  void a(T t);
}
