package si.quasara.android.commons.adyen;

/**
 * Where the terminal facade is and the basic-auth credentials for it. The URL is the Retrofit base
 * URL, so it must end with "/".
 */
public class TerminalFacadeApiAccessData {

    private String url;
    private String username;
    private String password;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
