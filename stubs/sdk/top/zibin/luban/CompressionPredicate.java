// Stand-in for Luban (top.zibin.luban), an image compression library no registry here serves:
// answers whether a path is to be compressed (false: the file is handed back as it is).
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
