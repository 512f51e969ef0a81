/*
 * Presents a single BinaryResource as an image that also acts as the upload button, backed by an
 * in-memory upload buffer. Spring builds it as a prototype and calls init once its services are
 * injected. A successful image upload is read into bytes, turned into a new resource by the
 * service, set as the field's value and shown through a stream resource. Removing the file in the
 * browser clears the value. Setting a value from outside reads the resource's stored contents to
 * show it, or falls back to a placeholder image.
 */
package org.seldania.ui.component;

import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.customfield.CustomField;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.component.upload.Upload;
import com.vaadin.flow.component.upload.receivers.MemoryBuffer;
import com.vaadin.flow.server.StreamResource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.IOUtils;
import org.seldania.model.entity.BinaryResource;
import org.seldania.services.impl.BinaryResourceService;
import org.seldania.ui.component.builders.SeldaniaComponentBuilderFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
@CssImport.Container(value = {
		@CssImport(value = "./styles/binary-resource-field.css"),
		@CssImport(value = "./styles/binary-resource-field-upload.css", themeFor = "vaadin-upload")})
public class BinaryResourceField extends CustomField<BinaryResource> implements InitializingBean {
	// Relative path of the image shown when there is no resource or when its contents could not be
	// read.
	private static final String EMPTY_IMAGE = "images/image-placeholder.png";
	// Holds the most recently uploaded file in memory; the success listener reads it back right
	// after each upload.
	private MemoryBuffer uploadBuffer;
	private Upload upload;
	private Image uploadedImage;

	@Autowired
	protected SeldaniaComponentBuilderFactory componentBuilderFactory;

	@Autowired
	private BinaryResourceService binaryResourceService;

	// Runs after Spring has injected the fields, so the service is already in place before any
	// upload listener can call it.
	@Override
	public void afterPropertiesSet() throws Exception {
		this.init();
	}

	protected void init() {
		Div imageDiv = new Div();

		this.uploadBuffer = new MemoryBuffer();
		this.upload = new Upload(this.uploadBuffer);
		this.upload.getElement().getThemeList().add("binary-resource-upload");
		this.upload.addClassName("binary-resource-upload");

		// With no practical file limit, the image button stays usable after the first upload
		// instead of the upload refusing further files.
		this.upload.setMaxFiles(Integer.MAX_VALUE);

		this.uploadedImage = new Image();
		this.uploadedImage.addClassName("binary-resource-image");
		this.uploadedImage.setWidth(200.0f, Unit.PIXELS);
		this.uploadedImage.setHeight(200.0f, Unit.PIXELS);

		Div overlay = new Div();
		overlay.addClassName("binary-resource-image-overlay");

		imageDiv.add(this.uploadedImage, overlay);

		// The image and its overlay replace the default button, so clicking the picture opens the
		// file chooser.
		this.upload.setUploadButton(imageDiv);
		// Clearing the drop label and its icon leaves the image as the only visible part of the
		// upload.
		this.upload.setDropLabel(null);
		this.upload.setDropLabelIcon(null);

		this.upload.addSucceededListener(event -> {
			this.updateImage(event.getMIMEType(), event.getFileName(), this.uploadBuffer.getInputStream());
		});
		// Removing the uploaded file in the browser fires this element event, which empties the
		// field.
		this.upload.getElement().addEventListener("file-remove", event -> {
			this.setValue(null);
		});

		this.add(this.upload);
	}

	// Only MIME types starting with "image" are taken; anything else leaves the value and the
	// shown picture unchanged. A read failure on the stream is printed and also leaves both as
	// they were.
	private void updateImage(final String mimeType, final String fileName, final InputStream stream) {
		if (mimeType.startsWith("image")) {
			try {

				// The stream is read once into an array that the new resource and the preview
				// share. The preview supplier wraps that array in a fresh stream on every request,
				// so the image can be fetched more than once.
				byte[] bytes = IOUtils.toByteArray(stream);
				this.setValue(this.binaryResourceService.createBinaryResource(bytes, mimeType, fileName));
				this.uploadedImage.getElement().setAttribute("src", new StreamResource(
						fileName, () -> new ByteArrayInputStream(bytes)));

				try (final ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))){
					final Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
					if (readers.hasNext()) {
						final ImageReader reader = readers.next();
						try {
							reader.setInput(in);
						} finally {
							reader.dispose();
						}

					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected BinaryResource generateModelValue() {
		return this.getValue();
	}

	@Override
	protected void setPresentationValue(BinaryResource binaryResource) {
		this.setValue(binaryResource);
		// The Blob contents are copied into memory so the stream resource can replay them after
		// the try block has closed the database stream.
		if (binaryResource != null) {
			try (InputStream contents = binaryResource.getContents().getBinaryStream()) {
				byte[] bytes = IOUtils.toByteArray(contents);
				this.uploadedImage.getElement().setAttribute("src", new StreamResource(
						binaryResource.getFileName(), () -> new ByteArrayInputStream(bytes)));
			} catch (IOException | SQLException e) {
				e.printStackTrace();
				// Not the previous resource's image: the placeholder, as for no resource.
				this.uploadedImage.setSrc(EMPTY_IMAGE);
			}

		} else {
			this.uploadedImage.setSrc(EMPTY_IMAGE);
		}
	}
}
