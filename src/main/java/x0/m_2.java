package x0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class m_2 {

  /**
   * A shuffled copy of the list, leaving the list itself as it was. An empty list gives null.
   */
  public static <T> List<T> c(List<T> list) {
    if (list.isEmpty()) {
      return null;
    }
    List<T> shuffled = new ArrayList<>(list);
    Collections.shuffle(shuffled);
    return shuffled;
  }
}
