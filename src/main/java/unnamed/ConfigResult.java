package unnamed;

/**
 * The app config: WeChat and QQ app ids, feature flags, and the newest version with its download
 * (update time ms, force flag, file size, URL, title, changelog).
 */
public class ConfigResult extends BindResult {
    public String wp;
    public String qp;
    public int fl;
    public int v;
    public long ts;
    public int f;
    public int fs;
    public String u;
    public String t;
    public String c;
}
