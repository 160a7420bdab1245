/*
 * Runnable started by HostBlocklist's constructor; it reads the bundled asset hosts.txt line by
 * line and adds each line, unchanged, to the blocklist's shared host set.
 */
package app.browser.ui;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class HostsLoader implements Runnable {

    public final HostBlocklist blocklist;

    public HostsLoader(HostBlocklist blocklist) {
        this.blocklist = blocklist;
    }

    @Override
    public void run() {
        try {
            InputStreamReader is = new InputStreamReader(blocklist.context.getAssets().open("hosts.txt"));
            BufferedReader reader = new BufferedReader(is);
            String host;
            // Lines are neither trimmed nor filtered, so blank or commented lines enter the set as
            // they are.
            while((host = reader.readLine()) != null) {
                blocklist.hosts.add(host);
            }
            reader.close();
        } catch (Exception e) {
            // errors are ignored; hosts read so far stay in use
        }
    }

}
