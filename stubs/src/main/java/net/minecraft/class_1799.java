// Stand-in for Minecraft 1.21.11 (intermediary name class_1799): only the members the mod calls.
package net.minecraft;

public final class class_1799 {
    public class_1799(class_1935 a0) {}
    public boolean method_31573(class_6862<class_1792> a0) { throw new UnsupportedOperationException("class_1799.method_31573: not in the stand-in"); }
    public boolean method_31574(class_1792 a0) { throw new UnsupportedOperationException("class_1799.method_31574: not in the stand-in"); }
    public class_9304 method_58657() { throw new UnsupportedOperationException("class_1799.method_58657: not in the stand-in"); }
    public class_1792 method_7909() { throw new UnsupportedOperationException("class_1799.method_7909: not in the stand-in"); }
    public int method_7919() { throw new UnsupportedOperationException("class_1799.method_7919: not in the stand-in"); }
    public float method_7924(class_2680 a0) { throw new UnsupportedOperationException("class_1799.method_7924: not in the stand-in"); }
    public int method_7936() { throw new UnsupportedOperationException("class_1799.method_7936: not in the stand-in"); }
    public int method_7947() { throw new UnsupportedOperationException("class_1799.method_7947: not in the stand-in"); }
    public boolean method_7960() { throw new UnsupportedOperationException("class_1799.method_7960: not in the stand-in"); }
    public boolean method_7963() { throw new UnsupportedOperationException("class_1799.method_7963: not in the stand-in"); }
    public class_2561 method_7964() { throw new UnsupportedOperationException("class_1799.method_7964: not in the stand-in"); }
}
