// The ad server's answer to a slot request. The Java classes beside this file were generated
// from it with Debian's thrift-compiler 0.17 ("thrift --gen java:generated_annotations=suppress")
// and made to compile against libthrift 0.13 (the tuple scheme reads a list's size itself).
namespace java com.prisadex.thrift

// One ad: its id, the creative image to show, where a tap goes, its size and its keywords.
struct MMAdDownload {
  1: string adId,
  2: string creativeUrl,
  3: string clickUrl,
  4: i32 width,
  5: i32 height,
  6: list<string> keywords
}

struct MMSlotZeroResponse {
  1: list<MMAdDownload> adDownloads
}
