// Called by PrivacyActivity after each page load with the company and app names.
function setCompany(name) {
    var nodes = document.getElementsByClassName('company');
    for (var i = 0; i < nodes.length; i++) nodes[i].innerText = name;
}
function textModify(name) {
    var nodes = document.getElementsByClassName('app');
    for (var i = 0; i < nodes.length; i++) nodes[i].innerText = name;
}
