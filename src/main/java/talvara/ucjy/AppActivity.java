/*
 * Android entry activity; all behaviour is inherited from MeteoroidActivity.
 */
package talvara.ucjy;

import org.meteoroid.core.MeteoroidActivity;

public class AppActivity extends MeteoroidActivity
{

}
