/*
 * An Apache HttpClient entity that sends a file's bytes in 4096-byte chunks, taking its length
 * from the file and opening a new FileInputStream for each getContent or writeTo call.
 * S3Client.uploadFile wraps a file in it and passes it to putEntity for an HTTP PUT.
 */
package mobi.normerio.lib.aws;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mobi.normerio.lib.im.OutgoingMedia;

import org.apache.http.entity.AbstractHttpEntity;

final class FileUploadEntity extends AbstractHttpEntity implements Cloneable {
	private File file;
	private long bytesWritten;
	private final OutgoingMedia listener;
	private boolean logProgress = false;

	public FileUploadEntity(final File file, final String contentType, final OutgoingMedia m, boolean logProgress) {
		super();
		if (file == null) {
			throw new IllegalArgumentException("File may not be null");

		} else {
			this.file = file;
			listener = m;
			bytesWritten = 0;
			this.logProgress = logProgress;
			setContentType(contentType);
		}
	}

	/**
	 * The entity is repeatable because every write reopens the file from the start, so the client
	 * can resend the body.
	 */
	public boolean isRepeatable() {
		return true;
	}

	public boolean isStreaming() {
		return false;
	}

	@Override
	public long getContentLength() {
		return this.file.length();
	}

	@Override
	public InputStream getContent() throws IOException {
		return new FileInputStream(this.file);
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		if (outstream == null) {
			throw new IllegalArgumentException("Output stream may not be null");

		}
		final InputStream instream = new FileInputStream(this.file);
		try {
			final byte[] buffer = new byte[4096];
			int l;
			while ((l = instream.read(buffer)) != -1) {
				outstream.write(buffer, 0, l);
				bytesWritten += l;
				// Percent is based on the total bytes written so far over the file length, e.g.
				// 8192 of 40960 bytes gives 20. An empty file never enters the loop, so the
				// division never sees a zero length here.
				final int percent = (int) ((100 * bytesWritten) / getContentLength());
				// progress is only reported when a listener is set
				if (listener != null) {
					// A progress line is built only when percent is exactly a multiple of ten and
					// logging was requested.
					if (percent % 10 == 0 && logProgress){
						new StringBuilder().append("Transfered Bytes = ").append(bytesWritten)
						.append(" % ").append(percent);						
					}
				}

			}
			// Flushing before the finally block makes any buffered bytes reach the stream before
			// the input file is closed.
			outstream.flush();
		} finally {
			instream.close();
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
