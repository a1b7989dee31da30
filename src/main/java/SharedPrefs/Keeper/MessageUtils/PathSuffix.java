/*
 * Takes the file name from a path or address, cutting the query first so a "/" inside it does not
 * count.
 */
package SharedPrefs.Keeper.MessageUtils;

/**
 * 从样本地址或路径取出存放用的文件名：最后一个 "/" 之后、"?" 之前的部分
 */
public class PathSuffix {
    public static String getSuffixPath(String path) {
        if (path == null) {
            return "";
        }
        String name = path;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        // "/a/b.mp3?x=1/y" gives "b.mp3", and a name with no "/" is returned whole.
        int slash = name.lastIndexOf('/');
        return slash >= 0 ? name.substring(slash + 1) : name;
    }
}
