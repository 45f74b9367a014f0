/*
 * Component factory that gathers every ResultCallback registered in the container and hands that
 * set to the CallbackDispatcher set constructor.
 */
package app.result;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import java.util.Set;

public final class DispatcherFactory
    implements ComponentFactory {

  /**
   * A single shared instance.
   */
  public static final DispatcherFactory instance = new DispatcherFactory();

  @Override
  public final Object create(ComponentContainer container) {
    final Set set = container.setOf(ResultCallback.class);
    return new CallbackDispatcher(set);
  }
}
