/* The search console: lists the types the menu leads to and loads a type's search page (POST /type) for type.js to drive. */
var SearchConsole = {
  types: {},
  /* Adds a link of the form /type?type=<class> to the type list. */
  addType: function (href, name) {
    var url = new URL(href, window.location.href);
    var type = url.searchParams.get('type');
    if (url.pathname !== '/type' || !type || SearchConsole.types[type]) { return; }
    SearchConsole.types[type] = name;
    var option = document.createElement('option');
    option.value = type;
    option.textContent = name;
    var select = document.getElementById('search-type');
    var next = Array.prototype.find.call(select.options, function (o) { return o.value && o.textContent > name; });
    select.insertBefore(option, next || null);
  },
  /* Follows a menu link: a type link is added, a group (/navigation?code=) is opened and its tiles followed. */
  follow: function (href, name, seen) {
    var url = new URL(href, window.location.href);
    if (url.pathname === '/type') { SearchConsole.addType(href, name); return; }
    if (url.pathname !== '/navigation' || !url.searchParams.get('code') || seen[url.search]) { return; }
    seen[url.search] = true;
    fetch(url.pathname + url.search, { credentials: 'same-origin' }).then(function (r) { return r.text(); }).then(function (html) {
      var doc = new DOMParser().parseFromString(html, 'text/html');
      doc.querySelectorAll('.tiles a.tile').forEach(function (tile) {
        SearchConsole.follow(tile.getAttribute('href'), tile.querySelector('b').textContent.trim(), seen);
      });
    });
  },
  /* Loads the search page of a type into #type-content for the type page's script (BraravioType) to drive. */
  load: function (type) {
    var container = document.getElementById('type-content');
    BraravioType.message(null, '');
    BraravioType.closeForm();
    container.innerHTML = '';
    document.getElementById('search-heading').textContent = '';
    BraravioType.type = type || null;
    if (!type) { return; }
    Braravio.post('/type', new URLSearchParams({ type: type })).then(function (answer) {
      var error = BraravioType.error(answer);
      if (error) { BraravioType.message(null, error, true); return; }
      document.getElementById('search-heading').textContent = answer.fields.formheading || type;
      container.innerHTML = answer.fields.content;
      var search = BraravioType.mainSearch();
      if (search) { BraravioType.paginate(search, answer.fields.pagination); }
    });
  },
  init: function () {
    var seen = {};
    document.querySelectorAll('.sidemenu a').forEach(function (link) {
      SearchConsole.follow(link.getAttribute('href'), link.textContent.trim(), seen);
    });
    var select = document.getElementById('search-type');
    select.onchange = function () { SearchConsole.load(select.value); };
  }
};
document.addEventListener('DOMContentLoaded', SearchConsole.init);
