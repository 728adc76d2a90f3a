/*
 * Converts a Collection element by element, handing each non-null element back to the context
 * together with a type for it.
 */
package com.google.a;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Iterator;

final class bc implements e, k {

  @Override
  public final f a(Object object, Type declaredType, j context) {
    Collection src = (Collection) object;
    if (src == null) {
      // A null collection yields g.h() rather than an empty d.
      return g.h();
    } else {
      d json = new d();
      Type childType = null;

      if (declaredType instanceof ParameterizedType) {
        childType = new an(declaredType).a();
      }

      Iterator elements = src.iterator();

      while (elements.hasNext()) {
        Object child = elements.next();
        if (child == null) {
          json.a(g.h());
        } else {
          // Without a parameterized declared type, or when the element type found is Object, the
          // runtime class is used: a raw List holding "x" passes String.class.
          Type childActualType = childType == null || childType == Object.class ? child.getClass() : childType;
          json.a(context.a(child, childActualType));
        }
      }

      return json;
    }
  }
}
