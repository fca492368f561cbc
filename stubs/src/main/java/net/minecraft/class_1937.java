// Stand-in for Minecraft 1.21.11 (intermediary name class_1937): only the members the mod calls.
package net.minecraft;

import java.util.*;
import java.util.function.*;

public abstract class class_1937 implements class_1922 {
    public class_3965 method_17742(class_3959 a0) { throw new UnsupportedOperationException("class_1937.method_17742: not in the stand-in"); }
    public <T> List<T> method_18467(Class<T> a0, class_238 a1) { throw new UnsupportedOperationException("class_1937.method_18467: not in the stand-in"); }
    public int method_22339(class_2338 a0) { throw new UnsupportedOperationException("class_1937.method_22339: not in the stand-in"); }
    public boolean method_22340(class_2338 a0) { throw new UnsupportedOperationException("class_1937.method_22340: not in the stand-in"); }
    public class_6880<class_1959> method_23753(class_2338 a0) { throw new UnsupportedOperationException("class_1937.method_23753: not in the stand-in"); }
    public class_5321<class_1937> method_27983() { throw new UnsupportedOperationException("class_1937.method_27983: not in the stand-in"); }
    public int method_31607() { throw new UnsupportedOperationException("class_1937.method_31607: not in the stand-in"); }
    public int method_32890() { throw new UnsupportedOperationException("class_1937.method_32890: not in the stand-in"); }
    public class_3610 method_8316(class_2338 a0) { throw new UnsupportedOperationException("class_1937.method_8316: not in the stand-in"); }
    public class_2680 method_8320(class_2338 a0) { throw new UnsupportedOperationException("class_1937.method_8320: not in the stand-in"); }
    public <T> List<T> method_8390(Class<T> a0, class_238 a1, Predicate<? super T> a2) { throw new UnsupportedOperationException("class_1937.method_8390: not in the stand-in"); }
    public boolean method_8419() { throw new UnsupportedOperationException("class_1937.method_8419: not in the stand-in"); }
    public long method_8532() { throw new UnsupportedOperationException("class_1937.method_8532: not in the stand-in"); }
    public boolean method_8546() { throw new UnsupportedOperationException("class_1937.method_8546: not in the stand-in"); }
}
