/*
 * Loads the report footer image once, at construction, into a public com.lowagie Image field; a
 * missing resource throws NullPointerException.
 */
package com.briverio.esalesanalyst.helper;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Image;

import java.io.IOException;
import java.util.Objects;

public class ImagesPath {
    public Image footerImage;
    public ImagesPath() throws BadElementException, IOException {
        footerImage = Image.getInstance(Objects.requireNonNull(getClass().getResource("/assets/image/report/Tag.png")));
    }
}
