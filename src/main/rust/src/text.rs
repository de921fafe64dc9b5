//! Body text rules: `#tags`, checklist lines and the display title.

use crate::types::{BodyItem, BodyTag};

const UNCHECKED: &str = "- [ ]";
const CHECKED: &str = "- [x]";

/// A tag character: alphabetic, numeric, `_` or `-` (ui/TagSuggest.kt).
fn is_tag_char(c: char) -> bool {
    c.is_alphabetic() || c.is_numeric() || c == '_' || c == '-'
}

/// The `#tag` runs of `text`: `#` at the start or after whitespace, a letter, then tag characters.
/// `start`/`end` are UTF-16 offsets into `text` (Kotlin String indices), `end` exclusive.
pub fn body_tags(text: String) -> Vec<BodyTag> {
    let chars: Vec<char> = text.chars().collect();
    let mut tags = Vec::new();
    let (mut line, mut pos, mut i) = (0u32, 0usize, 0usize);
    while i < chars.len() {
        let c = chars[i];
        let boundary = i == 0 || chars[i - 1].is_whitespace();
        if c == '#' && boundary && chars.get(i + 1).map_or(false, |n| n.is_alphabetic()) {
            let mut j = i + 1;
            let mut end = pos + 1;
            while j < chars.len() && is_tag_char(chars[j]) {
                end += chars[j].len_utf16();
                j += 1;
            }
            tags.push(BodyTag { line, start: pos as u32, end: end as u32, name: chars[i + 1..j].iter().collect() });
            pos = end;
            i = j;
            continue;
        }
        if c == '\n' {
            line += 1;
        }
        pos += c.len_utf16();
        i += 1;
    }
    tags
}

/// The checked state and text of a checklist line, or None for any other line.
fn parse_item(line: &str) -> Option<(bool, &str)> {
    for (marker, checked) in [(UNCHECKED, false), (CHECKED, true), ("- [X]", true)] {
        if let Some(rest) = line.strip_prefix(marker) {
            if rest.is_empty() {
                return Some((checked, ""));
            }
            if let Some(text) = rest.strip_prefix(' ') {
                return Some((checked, text));
            }
        }
    }
    None
}

/// One BodyItem per checklist line of `body`; `line` indexes `body.split('\n')`.
pub fn checklist_items(body: String) -> Vec<BodyItem> {
    body.split('\n')
        .enumerate()
        .filter_map(|(i, l)| parse_item(l).map(|(checked, text)| BodyItem { line: i as u32, text: text.to_string(), checked }))
        .collect()
}

/// The body line of a checklist row.
pub fn checklist_render(text: String, checked: bool) -> String {
    format!("{} {}", if checked { CHECKED } else { UNCHECKED }, text)
}

/// The first non-blank line of the body, without a checklist marker, trimmed.
pub(crate) fn display_title(body: &str) -> String {
    body.split('\n')
        .map(|l| parse_item(l).map_or(l, |(_, t)| t).trim())
        .find(|l| !l.is_empty())
        .unwrap_or("")
        .to_string()
}

/// `body` with each `#old` tag (case aside) renamed to `#new`.
pub(crate) fn rename_tag(body: &str, old: &str, new: &str) -> String {
    let units: Vec<u16> = body.encode_utf16().collect();
    let mut out: Vec<u16> = Vec::with_capacity(units.len());
    let mut at = 0usize;
    for tag in body_tags(body.to_string()) {
        if tag.name.to_lowercase() == old.to_lowercase() {
            out.extend_from_slice(&units[at..tag.start as usize + 1]);
            out.extend(new.encode_utf16());
            at = tag.end as usize;
        }
    }
    out.extend_from_slice(&units[at..]);
    String::from_utf16_lossy(&out)
}

#[cfg(test)]
mod tests {
    use super::*;

    #[test]
    fn tags_use_utf16_offsets_and_word_boundaries() {
        let tags = body_tags("é😀 #Work a#no #1x\n#home-2 x".to_string());
        let got: Vec<(u32, u32, u32, &str)> = tags.iter().map(|t| (t.line, t.start, t.end, t.name.as_str())).collect();
        assert_eq!(got, vec![(0, 4, 9, "Work"), (1, 19, 26, "home-2")]);
    }

    #[test]
    fn checklist_round_trips() {
        for (t, c) in [("buy milk", false), ("", true), (" spaced ", true)] {
            let line = checklist_render(t.to_string(), c);
            assert_eq!(checklist_items(line), vec![BodyItem { line: 0, text: t.to_string(), checked: c }]);
        }
        let items = checklist_items("Title\n- [x] a\nplain\n- [ ] b".to_string());
        assert_eq!(items.iter().map(|i| i.line).collect::<Vec<_>>(), vec![1, 3]);
        assert_eq!(display_title("\n- [ ]  first \nx"), "first");
    }

    #[test]
    fn rename_tag_rewrites_only_matching_tags() {
        assert_eq!(rename_tag("a #Old #olden é #old", "old", "new"), "a #new #olden é #new");
    }
}
