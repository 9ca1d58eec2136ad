package top.zibin.luban;

/** Working replacement for Luban's filter: false leaves the file as it is. */
public interface CompressionPredicate {
    boolean apply(String path);
}
