package smaato;

/**
 * Utility class providing sorting and comparing methods for arrays.
 */
public final class ArraySorter implements ObjectComparer {

  private static final ArraySorter INSTANCE = new ArraySorter();

  private ArraySorter() {}


  /**
   * Orders by the elements' toString() text, so numbers compare as strings: "10" sorts before "9".
   * A null element throws NullPointerException.
   */
  public final int compare(Object o1, Object o2) {
    return o1.toString().compareTo(o2.toString());
  }

  /**
   * Sorts the specified array into ascending order. The sorting
   * algorithm is a shell sort.
   * @param array the array which is sorted in place.
   */
  private static void shellSort(Object[] array) {
    shellSort(array, INSTANCE);
  }


  private static void sort(Object[] array) {
    shellSort(array, INSTANCE);
  }

  private static void shellSort(Object[] array, ArraySorter comparer) {
    // Gaps run 3, then 1 (3 >> 1). The final gap-1 pass is a plain insertion sort, and that pass
    // is what leaves the array fully ordered.
    int g = 3;
    do {
      for (int i = 0; i < array.length; i++) {
        int j = i;
        Object temp = array[i];
        while ((j >= g) && (comparer.compare(array[j - g], temp) > 0)) {
          array[j] = array[j - g];
          j = j - g;
        }

        array[j] = temp;
      }

      // Stop only after a full gap-1 pass. Leaving earlier would leave elements ordered only
      // within each gap-3 chain.
      if (g == 1) {
        break;
      }

      g = g >> 1;
    } while (true);
  }

  /**
   * Sorts the specified array into ascending order. The sorting
   * algorithm is a non-recursive quick sort.
   * @param array the array which is sorted in place.
   */
  private static void quickSort(Object[] array) {
    quickSort(array, array.length, INSTANCE);
  }

  private static void quickSort(int[] a, int n) {
    int lb = 0;
    int ub = n - 1;
    int sp = 0;

    // The stack holds pending sub-ranges [lb, ub] and replaces recursion. sp == -1 means no ranges
    // are left.
    int[] s_lb = new int[n / 2];
    int[] s_ub = new int[n / 2];

    s_lb[sp] = lb;
    s_ub[sp] = ub;

    while (sp >= 0) {
      lb = s_lb[sp];
      ub = s_ub[sp];
      sp--;
      while (lb < ub) {
        // select the middle element as pivot
        int pivot = a[(lb + ub) / 2];

        // partition
        int up = lb;
        int down = ub;

        // Each scan stops at a value not less, or not greater, than the pivot. The pivot value
        // lies in the range, so up and down do not run past it.
        do {
          while (a[up] < pivot) {
            up++;
          }

          while (a[down] > pivot) {
            down--;
          }

          if (up <= down) {
            int temp = a[up];
            a[up] = a[down];
            a[down] = temp;

            up++;
            down--;
          }
        } while (up <= down);

        // stack so that we sort smaller vectors first
        if (down - lb < ub - up) {
          // After partitioning, up > down, [lb, down] holds values <= pivot and [up, ub] values >=
          // pivot. The larger part is pushed and the loop continues on the smaller one. Parts of
          // one element are never pushed.
          if (up < ub) {
            sp++;
            s_lb[sp] = up;
            s_ub[sp] = ub;
          }
          ub = down;
        } else {
          if (lb < down) {
            sp++;
            s_lb[sp] = lb;
            s_ub[sp] = down;
          }
          lb = up;
        }
      }
    }
  }

  /**
   * Sorts the specified sub-array of objects into ascending order.
   * The sorting algorithm is a non-recursive quick sort.
   *
   * @param a the objects to be sorted.
   * @param n the number of objects from 0 to be sorted.
   */
  private static void quickSort(Object[] a, int n, ArraySorter comparer) {
    int lb = 0;
    int ub = n - 1;
    int sp = 0;

    int[] s_lb = new int[n / 2];
    int[] s_ub = new int[n / 2];

    s_lb[sp] = lb;
    s_ub[sp] = ub;

    while (sp >= 0) {
      lb = s_lb[sp];
      ub = s_ub[sp];
      sp--;
      while (lb < ub) {
        // select the middle element as pivot
        Object pivot = a[(lb + ub) / 2];

        // partition
        int up = lb;
        int down = ub;

        do {
          // compare(pivot, x) > 0 means x sorts before the pivot. This matches a[up] < pivot in
          // the int version.
          while (comparer.compare(pivot, a[up]) > 0) {
            up++;
          }

          while (comparer.compare(pivot, a[down]) < 0) {
            down--;
          }

          if (up <= down) {
            Object temp = a[up];

            a[up] = a[down];
            a[down] = temp;

            up++;
            down--;
          }
        } while (up <= down);

        // stack so that we sort smaller vectors first
        if (down - lb < ub - up) {
          if (up < ub) {
            sp++;
            s_lb[sp] = up;
            s_ub[sp] = ub;
          }

          ub = down;
        } else {
          if (lb < down) {
            sp++;
            s_lb[sp] = lb;
            s_ub[sp] = down;
          }

          lb = up;
        }
      }
    }
  }

  private static void sort(Object[] array, ArraySorter comparer) {
    shellSort(array, comparer);
  }

  /**
   * Returns <b>true</b> if the two specified objects are equal to one
   * another. Arrays of the same primitive type are compared element by
   * element; object arrays are compared element by element using the
   * elements' <b>equals()</b> method. Any other objects are compared by
   * invoking their <b>equals()</b> method.
   *
   * @param object1
   *      the first object.
   * @param object2
   *      the second object, expected to be of the same array type as the first.
   * @return <b>true</b> if the two specified objects are equal to
   *      one another, <b>false</b> otherwise.
   */

  private static boolean deepEquals(Object object1, Object object2) {

    // object2 is cast to object1's array type. An object2 of another type throws
    // ClassCastException rather than returning false.
    if (object1 instanceof byte[]) {
      byte[] bytes1 = (byte[]) object1;
      byte[] bytes2 = (byte[]) object2;

      if (bytes1.length != bytes2.length) {
        return false;
      }

      for (int i = 0; i < bytes1.length; i++) {
        if (bytes1[i] != bytes2[i]) {
          return false;
        }
      }
    } else if (object1 instanceof short[]) {
      short[] shorts1 = (short[]) object1;
      short[] shorts2 = (short[]) object2;

      if (shorts1.length != shorts2.length) {
        return false;
      }

      for (int i = 0; i < shorts1.length; i++) {
        if (shorts1[i] != shorts2[i]) {
          return false;
        }
      }
    } else if (object1 instanceof int[]) {
      int[] ints1 = (int[]) object1;
      int[] ints2 = (int[]) object2;

      if (ints1.length != ints2.length) {
        return false;
      }

      for (int i = 0; i < ints1.length; i++) {
        if (ints1[i] != ints2[i]) {
          return false;
        }
      }
    } else if (object1 instanceof long[]) {
      long[] longs1 = (long[]) object1;
      long[] longs2 = (long[]) object2;

      if (longs1.length != longs2.length) {
        return false;
      }

      for (int i = 0; i < longs1.length; i++) {
        if (longs1[i] != longs2[i]) {
          return false;
        }
      }
    } else if (object1 instanceof boolean[]) {
      boolean[] booleans1 = (boolean[]) object1;
      boolean[] booleans2 = (boolean[]) object2;

      if (booleans1.length != booleans2.length) {
        return false;
      }

      for (int i = 0; i < booleans1.length; i++) {
        if (booleans1[i] != booleans2[i]) {
          return false;
        }
      }
    } else if (object1 instanceof float[]) {
      // Elements are compared with !=, so an array holding NaN never equals another, while 0.0 and
      // -0.0 match. The same holds for doubles.
      float[] floats1 = (float[]) object1;
      float[] floats2 = (float[]) object2;

      if (floats1.length != floats2.length) {
        return false;
      }

      for (int i = 0; i < floats1.length; i++) {
        if (floats1[i] != floats2[i]) {
          return false;
        }
      }
    } else if (object1 instanceof double[]) {
      double[] doubles1 = (double[]) object1;
      double[] doubles2 = (double[]) object2;

      if (doubles1.length != doubles2.length) {
        return false;
      }

      for (int i = 0; i < doubles1.length; i++) {
        if (doubles1[i] != doubles2[i]) {
          return false;
        }
      }
    } else if (object1 instanceof Object[]) {
      Object[] objects1 = (Object[]) object1;
      Object[] objects2 = (Object[]) object2;

      if (objects1.length != objects2.length) {
        return false;
      }

      for (int i = 0; i < objects1.length; i++) {
        Object subObject1 = objects1[i];
        Object subObject2 = objects2[i];

        // A null element matches only null. Nested arrays use equals(), which for arrays is
        // identity, so they are not compared element by element.
        if ((subObject1 == null) ? (subObject2 != null) : !subObject1.equals(subObject2)) {
          return false;
        }
      }
    } else {
      return object1.equals(object2);
    }

    return true;
  }
}
