package app.result;

import i.f4_2;

import java.util.Set;

import s5.g_2;
import s5.w_2;

public final class DispatcherFactory
    implements g_2 {

  /**
   * A single shared instance; it holds no state.
   */
  public static final DispatcherFactory instance = new DispatcherFactory();

  @Override
  public final Object b(f4_2 container) {
    // The Set of ResultCallback bindings from the container is handed to CallbackDispatcher's Set
    // constructor.
    final Set set = container.b(w_2.a(ResultCallback.class));
    return new CallbackDispatcher(set);
  }
}
