package app.url;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlResolverTest {

	@Test
	public void relativeUrlsResolveAgainstTheBasePath() {
		String base = "http://h/a/b/c.html?x=1";
		assertEquals("http://h/a/b/d", UrlResolver.resolve(base, "d"));
		assertEquals("http://h/a/d", UrlResolver.resolve(base, "../d"));
		assertEquals("http://h/a/b/d?y=2", UrlResolver.resolve(base, "./d?y=2"));
		assertEquals("http://h/d", UrlResolver.resolve(base, "/d"));
		assertEquals("http://h/d", UrlResolver.resolve(base, "../../../d"));
		assertEquals("http://h/a/b/dir/e", UrlResolver.resolve("http://h/a/b/dir", "e"));
		assertEquals("http://h/e", UrlResolver.resolve("http://h", "e"));
	}

	@Test
	public void absoluteUrlsStayAsTheyAre() {
		assertEquals("ftp://x/y", UrlResolver.resolve("http://h/a", "ftp://x/y"));
	}
}
