// Stand-in for Gluon Attach's OrientationService (com.gluonhq.attach.orientation.OrientationService):
// the com.gluonhq.attach:orientation module is not served on Maven Central for 4.0.21. It tells a
// device's screen orientation. No desktop implementation stands beside it: on desktop
// Services.get gives none, and PlatformSpecific emulates orientation itself.
package com.gluonhq.attach.orientation;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.geometry.Orientation;

public interface OrientationService {

    ReadOnlyObjectProperty<Orientation> orientationProperty();
}
